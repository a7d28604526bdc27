/*
 * Holds one stage's ID, parent stage IDs, query link, timing, task count, state, failure message
 * and I/O, shuffle, spill, output, memory and executor metrics, ready to be written out by
 * Jackson. Only stage_id must be given; every other field has an empty default, so callers can
 * fill in just the metrics they have.
 */
package com.amazonaws.emr.telemetry.spark.data

import com.fasterxml.jackson.annotation.JsonInclude

/**
 * NON_EMPTY leaves out fields that are None, an empty parent_ids or an empty state, so a stage
 * built from stage_id alone writes little more than its ID; a value such as Some(0) is still
 * written.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
case class Stage(
                stage_id: Int
                , parent_ids: Seq[Int] = Seq.empty
                , query_execution_id: Option[Long] = None
                , start_time: Option[Long] = None
                , end_time: Option[Long] = None
                , duration_ms: Option[Long] = None
                , num_tasks: Int = 0
                , state: String = ""
                , failure_message: Option[String] = None
                , input_bytes_read: Option[Long] = None
                , input_records_read: Option[Long] = None
                , remote_shuffle_blocks_fetched: Option[Long] = None
                , local_shuffle_blocks_fetched: Option[Long] = None
                , remote_shuffle_bytes_read: Option[Long] = None
                , remote_shuffle_bytes_read_to_disk: Option[Long] = None
                , local_shuffle_bytes_read: Option[Long] = None
                , shuffle_fetch_wait_time_ms: Option[Long] = None
                , shuffle_records_read: Option[Long] = None
                , shuffle_bytes_written: Option[Long] = None
                , shuffle_records_written: Option[Long] = None
                , shuffle_write_time_ms: Option[Long] = None
                , spilled_bytes_memory: Option[Long] = None
                , spilled_bytes_disk: Option[Long] = None
                , output_bytes_written: Option[Long] = None
                , output_records_written: Option[Long] = None
                , result_size_bytes: Option[Long] = None
                , executor_run_time_ms: Option[Long] = None
                , executor_cpu_time_nanos: Option[Long] = None
                , jvm_gc_time_ms: Option[Long] = None
                , peak_execution_memory_bytes: Option[Long] = None
                )
