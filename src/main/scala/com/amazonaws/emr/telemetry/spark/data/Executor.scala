/*
 * Describes one executor as a JSON record: its host, cores, memory in megabytes, multiple, time
 * added, and optional failure and removal details.
 */
package com.amazonaws.emr.telemetry.spark.data

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonInclude.Include

/**
 * NON_EMPTY omits the Option fields while they are None, so an executor with no removal recorded
 * writes no removal fields. cores and multiple default to 1 when not given.
 */
@JsonInclude(Include.NON_EMPTY)
case class Executor(
                     id: String,
                     host: String,
                     cores: Int = 1,
                     memory_mb: Int,
                     multiple: Int = 1,
                     added_time: Long,
                     failed: Option[Boolean] = None,
                     removed_time: Option[Long] = None,
                     removed_reason: Option[String] = None,
                     removed_reason_classification: Option[String] = None
                   )
