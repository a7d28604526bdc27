/*
 * Holds four optional subquery metrics (row count, filter effectiveness, output size, collect
 * time); Jackson omits any field that is None when serializing.
 */
package com.amazonaws.emr.telemetry.spark.data

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonInclude.Include

@JsonInclude(Include.NON_EMPTY)
case class DPPFilter(subquery_num_output_rows: Option[Long],
                     subquery_filter_effectiveness: Option[Double],
                     subquery_output_data_size: Option[Long],
                     subquery_collect_time_ms: Option[Long])
