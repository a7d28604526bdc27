/*
 * Holds what was recorded for one query execution, identified by execution_id, with optional
 * timing, metrics keyed by name, plan texts each paired with a hash field, extracted inputs,
 * joins, aggregates, outputs and bloom filters, operator counts and configuration. Every field
 * except execution_id has a default, so callers can set only the parts they collected.
 */
package com.amazonaws.emr.telemetry.spark.data

import com.fasterxml.jackson.annotation.JsonInclude

/**
 * Jackson leaves empty values out when writing this class, so unset defaults such as the blank
 * root_node_type, empty sequences and maps, and absent Options are dropped from the JSON rather
 * than written as empty fields.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
case class Query(execution_id: Long,
                 start_time: Option[Long] = None,
                 end_time: Option[Long] = None,
                 duration_ms: Option[Long] = None,
                 query_execution_metrics: Map[String, QueryExecutionMetrics] = Map.empty,
                 is_adaptive: Boolean = false,
                 root_node_type: String = "",
                 inputs: Seq[Input] = Seq.empty,
                 joins: Seq[Join] = Seq.empty,
                 aggregates: Seq[Aggregate] = Seq.empty,
                 outputs: Seq[Output] = Seq.empty,
                 bloom_filters: Seq[BloomFilter] = Seq.empty,
                 operator_counts: Map[String, Int] = Map.empty,
                 codegen_info: Option[CodeGenInfo] = None,
                 conf: Map[String, String] = Map.empty,
                 parsed_logical_plan: Option[String] = None,
                 parsed_logical_plan_hash: Option[String] = None,
                 analyzed_logical_plan: Option[String] = None,
                 analyzed_logical_plan_hash: Option[String] = None,
                 optimized_logical_plan: Option[String] = None,
                 optimized_logical_plan_hash: Option[String] = None,
                 physical_plan: Option[String] = None,
                 physical_plan_hash: Option[String] = None,
                 benchmark_type: Option[String] = None)
