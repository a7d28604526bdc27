/*
 * Holds two count maps keyed by string, one for operators that ran without code generation and one
 * for those that ran with it, for Jackson JSON output.
 */
package com.amazonaws.emr.telemetry.spark.data
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonInclude.Include

/**
 * NON_EMPTY drops empty maps, so a default instance writes neither field.
 */
@JsonInclude(Include.NON_EMPTY)
case class CodeGenInfo(
                        non_codegened_operator_counts: Map[String, Int] = Map.empty,
                        codegened_operator_counts: Map[String, Int] = Map.empty
                      )
