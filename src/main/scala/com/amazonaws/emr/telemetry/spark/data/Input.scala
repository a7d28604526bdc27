package com.amazonaws.emr.telemetry.spark.data

import com.fasterxml.jackson.annotation.JsonInclude

/**
 * The Redactor empties the location, table and paths of every input.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
case class Input(location: Option[String] = None,
                 table: Option[String] = None,
                 paths: Seq[String] = Seq.empty)
