/*
 * Plain five-field Long summary of a metric, which Exchange uses for its shuffle_data_size field.
 */
package com.amazonaws.emr.telemetry.spark.data

case class MetricSummary(
                          sum: Long,
                          min: Long,
                          med: Long,
                          max: Long,
                          n: Long
                        )
