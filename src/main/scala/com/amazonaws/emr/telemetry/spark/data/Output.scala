package com.amazonaws.emr.telemetry.spark.data

import com.fasterxml.jackson.annotation.JsonInclude

/**
 * Jackson leaves None fields and empty strings out of the JSON, so even an empty output_type drops
 * its key entirely.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
case class Output(
    output_type: String,
    data_source_type: Option[String] = None,
    normalized_data_source_type: Option[String] = None,
    // video, image, csv, orc, ...
    format: Option[String] = None,
    // HDFS, S3, ...
    fs_scheme: Option[String] = None,
    // the output number of files
    files: Option[Int] = None,
    // the output number of rows
    rows: Option[Long] = None,
    // the output table size
    bytes: Option[Long] = None,
    // the output number of partitions
    dynamic_parts: Option[Int] = None
)
