/*
 * Builds the telemetry record for one Spark executor and sorts the reason it was removed into a
 * category. ExecutorState keeps fixed launch attributes plus removal fields that callers set after
 * construction. toExecutor reads those fields when it runs, so removal data appears only if it was
 * set first.
 */
package com.amazonaws.emr.telemetry.spark.state

import com.amazonaws.emr.telemetry.spark.data.Executor

private[spark] case class ExecutorState(id: String, host: String, cores: Int, memoryMB: Int, multiple: Int, addedTime: Long) {
  /**
   * These fields are declared outside the constructor, so equality and copy() ignore them.
   */
  var removedTime: Option[Long] = None
  var removedReason: Option[String] = None

  def toExecutor : Executor = {
    val removedReasonClassification = removedReason.map(ExecutorRemovedReasonClassification.classify)
    // This is None when no reason was recorded, and Some(false) only for a scale-down.
    val failed = removedReasonClassification.map(_.isFailure)

    Executor(
      id = this.id,
      host = this.host,
      cores = this.cores,
      memory_mb = this.memoryMB,
      multiple = this.multiple,
      added_time = this.addedTime,
      failed = failed,
      removed_time = this.removedTime,
      removed_reason = this.removedReason,
      removed_reason_classification = removedReasonClassification.map(_.name)
    )
  }
}

private[spark] case class ExecutorRemovedReasonClassification(name: String, isFailure: Boolean)

private[spark] object ExecutorRemovedReasonClassification {
  val DYNAMIC_ALLOCATION_SCALE_DOWN = ExecutorRemovedReasonClassification("DYNAMIC_ALLOCATION_SCALE_DOWN", isFailure = false)
  val YARN_OVERHEAD = ExecutorRemovedReasonClassification("YARN_OVERHEAD", isFailure = true)
  val BAD_NODE = ExecutorRemovedReasonClassification("BAD_NODE", isFailure = true)
  val UNKNOWN = ExecutorRemovedReasonClassification("UNKNOWN", isFailure = true)

  def classify(removedReason: String): ExecutorRemovedReasonClassification = {
    // The first matching case wins, and any unmatched text becomes UNKNOWN, which counts as a
    // failure. For example, "Executor 3 exited from explicit termination request." is a
    // scale-down.
    removedReason match {
      case s if s.startsWith("Container killed by YARN for exceeding memory limits") => YARN_OVERHEAD
      case s if s.endsWith("exited from explicit termination request.") => DYNAMIC_ALLOCATION_SCALE_DOWN
      case s if s.startsWith("Container from a bad node") => BAD_NODE
      case _ => UNKNOWN
    }
  }
}
