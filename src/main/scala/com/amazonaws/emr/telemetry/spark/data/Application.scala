/*
 * Holds the summary of one parsed Spark event log as an immutable record. The five leading fields
 * about the log file and its parse must always be given. Every application detail after them has a
 * default, so a record can be built even when the log yields none of them, and later filled in
 * with copy.
 */
package com.amazonaws.emr.telemetry.spark.data

import com.fasterxml.jackson.annotation.JsonInclude

/**
 * Tells Jackson to drop empty values, such as the empty default maps, from the JSON output instead
 * of writing them. Zero values in the Long fields are still written.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
case class Application(
  event_log_path:        String,
  event_parse_time:      Long,
  event_parse_date:      String,
  event_log_size_bytes:  Long,
  time_to_parse_ms:      Long,
  cluster_id:            Option[String]              = None,
  release_label:         Option[String]              = None,
  step_id:               Option[String]              = None,
  app_id:                Option[String]              = None,
  app_attempt_id:        Option[String]              = None,
  app_type:              String                      = AppType.SparkSubmit.toString,
  app_name:              Option[String]              = None,
  spark_version:         Option[String]              = None,
  deploy_mode:           Option[String]              = None,
  start_time:            Option[Long]                = None,
  start_date:            Option[String]              = None,
  end_time:              Option[Long]                = None,
  end_date:              Option[String]              = None,
  duration_ms:           Option[Long]                = None,
  conf:                  Map[String, String]         = Map.empty[String, String],
  resource_utilization:  ResourceUtilization         = ResourceUtilization(),
  driver_java_options:    Map[String, String]         = Map.empty[String, String],
  executor_java_options:  Map[String, String]         = Map.empty[String, String]
)
