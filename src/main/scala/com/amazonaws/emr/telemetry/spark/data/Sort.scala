/*
 * Holds the optional time, peak-memory and spill summaries for a sort step, serialized to JSON by
 * Jackson.
 */
package com.amazonaws.emr.telemetry.spark.data

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonInclude.Include

/**
 * Every field defaults to None, and NON_EMPTY drops the ones left unset.
 */
@JsonInclude(Include.NON_EMPTY)
case class Sort(
                sort_time: Option[MetricSummary] = None,
                peak_memory: Option[MetricSummary] = None,
                spill_size: Option[MetricSummary] = None,
              )
