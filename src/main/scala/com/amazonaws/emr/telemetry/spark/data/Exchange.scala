package com.amazonaws.emr.telemetry.spark.data

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonInclude.Include

/**
 * Contains information about spark shuffle exchanges
 *
 * @param exchange_type: ShuffleExchange or BroadcastExchange
 * @param partitioning: partitioning schema of the exchange (hash, roundrobin, etc)
 * @param num_partitions: number of partitions
 * @param shuffle_data_size: size of the data exchanged between nodes
 * @param broadcast_data_size: size of the broadcast to all nodes
 * @param is_reused: true if exchange is reused
 */
@JsonInclude(Include.NON_EMPTY)
case class Exchange(
                     exchange_type: String,
                     partitioning: Option[String] = None,
                     num_partitions: Option[Int] = None,
                     shuffle_data_size: Option[MetricSummary] = None,
                     broadcast_data_size: Option[Long] = None,
                     is_reused: Boolean = false
                   )
