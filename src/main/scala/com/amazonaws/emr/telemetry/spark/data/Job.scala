/*
 * Record of one Spark job's timing, outcome, stage ids and optional query link, built from just an
 * id and start time.
 */
package com.amazonaws.emr.telemetry.spark.data

import com.fasterxml.jackson.annotation.JsonInclude

/**
 * Empty values, such as an empty stage_ids, are left out of the JSON output.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
case class Job(
  job_id: Int,
  start_time: Long,
  end_time: Option[Long] = None,
  duration_ms: Option[Long] = None,
  success: Boolean = false,
  failure_message: Option[String] = None,
  stage_ids: Seq[Int] = Seq.empty,
  query_execution_id: Option[Long] = None,
  is_partition_listing_job: Boolean = false
)
