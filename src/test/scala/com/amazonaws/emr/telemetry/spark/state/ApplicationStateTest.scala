package com.amazonaws.emr.telemetry.spark.state

import com.amazonaws.emr.telemetry.spark.event.{ExecutorInfo, SparkListenerExecutorAdded, SparkListenerExecutorRemoved}
import org.junit.Assert._
import org.junit.Test

class ApplicationStateTest {
  @Test
  def removedExecutorsAreClassifiedByReason(): Unit = {
    val state = new ApplicationState("/logs/j-1ABC/app", 0)
    val reasons = Seq(
      "Container killed by YARN for exceeding memory limits. 5 GB of 5 GB used.",
      "Container container_1 exited from explicit termination request.",
      "Container from a bad node: container_2",
      "Executor heartbeat timed out")
    reasons.indices.foreach(i => state.addExecutor(ExecutorState(s"$i", "host", 1, 1024, 1, 0)))
    reasons.zipWithIndex.foreach { case (reason, i) => state.removeExecutor(s"$i", 1000, reason) }
    state.removeExecutor("0", 2000, "removed twice")
    state.endApplication(3000)

    val executors = state.executors.sortBy(_.id)
    assertEquals(Seq("YARN_OVERHEAD", "DYNAMIC_ALLOCATION_SCALE_DOWN", "BAD_NODE", "UNKNOWN"),
      executors.flatMap(_.removed_reason_classification))
    assertEquals(Seq(true, false, true, true), executors.flatMap(_.failed))
    assertEquals(Seq(1000L, 1000L, 1000L, 1000L), executors.flatMap(_.removed_time))
    assertEquals(Some("j-1ABC"), state.toApplication.cluster_id)
  }

  @Test
  def resourceUtilizationCountsExecutorsAddedAndRemoved(): Unit = {
    val state = new ApplicationState("/logs/app", 0)
    state.conf ++= Map("spark.executor.cores" -> "2", "spark.executor.memory" -> "1g", "spark.driver.cores" -> "2")
    state.startTime = Some(0)
    SparkListenerExecutorAdded("1", ExecutorInfo("host1", 4), 1000).updateState(state)
    SparkListenerExecutorAdded("2", ExecutorInfo("host2", 2), 1000).updateState(state)
    SparkListenerExecutorRemoved("1", "lost", 120000).updateState(state)
    state.endApplication(300000)

    val utilization = state.toApplication.resource_utilization
    assertEquals(2 * 300, utilization.driver_core_seconds)
    assertEquals(1024 * 300, utilization.driver_memory_mb_seconds)
    assertEquals(4 * 120 + 2 * 300, utilization.total_executor_core_seconds)
    assertEquals(2048 * 120 + 1024 * 300, utilization.total_executor_memory_mb_seconds)
  }
}
