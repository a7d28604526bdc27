/*
 * Reads an executor-added event and registers an ExecutorState, with memory scaled by how many
 * default-sized executors its cores amount to.
 */
package com.amazonaws.emr.telemetry.spark.event

import com.amazonaws.emr.telemetry.spark.state.{ApplicationState, ExecutorState}
import com.fasterxml.jackson.annotation.JsonProperty

import math._

case class SparkListenerExecutorAdded(@JsonProperty("Executor ID") id: String,
                                      @JsonProperty("Executor Info") info: ExecutorInfo,
                                      @JsonProperty("Timestamp") addedTime: Long) extends BaseEvent {
  override val timestamp: Option[Long] = Some(addedTime)
  override def updateState(state: ApplicationState): Unit = {
    // Integer division, and max stops a zero default from dividing by zero; with a default of 4, 8
    // cores give 2 and 3 cores give 0.
    val multiple = info.cores / max(1, state.defaultExecutorCores)
    // No default memory gives 0 MB.
    val memoryMB = state.defaultExecutorMemoryMB.getOrElse(0) * multiple

    state.addExecutor(new ExecutorState(id, info.host, info.cores, memoryMB, multiple, addedTime))
  }
}

/**
 * Only host and total cores are read from the nested Executor Info object.
 */
case class ExecutorInfo(@JsonProperty("Host") host: String,
                        @JsonProperty("Total Cores") cores: Int)
