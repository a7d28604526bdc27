/*
 * Tracks one Spark application's state while its event log is parsed, then turns it into an
 * Application record with resource-usage totals. Callers set the scalar fields and call
 * addExecutor and removeExecutor as events arrive. Each live executor sits in executorStates and,
 * by host, in activeExecutorsPerHost. Removing an executor, or ending the application, moves a
 * finished Executor snapshot into executors. toApplication should run last, because resource
 * totals are computed only from those finished snapshots.
 */
package com.amazonaws.emr.telemetry.spark.state

import java.time.{Instant, ZoneOffset}

import com.amazonaws.emr.telemetry.spark.data.{Application, AppType, Executor, ResourceUtilization}
import com.amazonaws.emr.telemetry.spark.util.JavaOptionsExtractor
import com.amazonaws.emr.telemetry.spark.implicits
import com.amazonaws.emr.telemetry.spark.util.JavaOptions
import com.amazonaws.emr.telemetry.spark.conf.SparkConf

import scala.collection.mutable

private[spark] class ApplicationState(val eventLogPath: String, val eventLogSize: Long) {

  /**
   * Unanchored, so the first match anywhere in the event log path becomes the initial clusterId.
   */
  private val CLUSTER_ID_PATTERN = "j-[A-Z0-9]+".r.unanchored

  /**
   * Taken when the object is built, so timeToParseMs covers the whole time since construction.
   */
  private val parsingStartTime: Long = System.nanoTime()

  var clusterId: Option[String] = CLUSTER_ID_PATTERN.findFirstIn(eventLogPath)
  var releaseLabel: Option[String] = None
  var stepId: Option[String] = None
  var appId: Option[String] = None
  var appAttemptId: Option[String] = None
  var appType: AppType.Value = AppType.SparkSubmit
  var appName: Option[String] = None
  var sparkVersion: Option[String] = None
  var deployMode: Option[String] = None

  var startTime: Option[Long] = None

  var endTime: Option[Long] = None

  var lastEventTime: Option[Long] = None

  /**
   * Maps host to a map of executor id to state; removeExecutor empties the inner map but keeps the
   * host key.
   */
  val activeExecutorsPerHost: mutable.Map[String, mutable.Map[String, ExecutorState]] =
    mutable.HashMap.empty

  val conf: SparkConf = new SparkConf()

  /**
   * A var so code in the same package can swap in another extractor.
   */
  private[state] var javaOptionsExtractor: JavaOptionsExtractor = JavaOptions

  def driverMemoryMB: Option[Int] = conf.getMegabytes("spark.driver.memory", 1024)

  // TODO: Need take into account spark.executor.memoryOverhead
  def defaultExecutorMemoryMB: Option[Int] = conf.getMegabytes("spark.executor.memory", 1024)

  def defaultExecutorCores: Int = conf.getInt("spark.executor.cores", 1)

  private[state] val executorStates: mutable.Map[String, ExecutorState] =
    mutable.HashMap.empty

  private[state] val executors: mutable.Buffer[Executor] = mutable.ArrayBuffer.empty

  def executorState(executorId: String): Option[ExecutorState] = executorStates.get(executorId)

  /**
   * endTime wins over lastEventTime when both are set; for example, startTime 1000 with only
   * lastEventTime 61000 gives Some(60000).
   */
  def durationMs: Option[Long] = {
    if (startTime.isEmpty || (endTime.isEmpty && lastEventTime.isEmpty))
      None
    else {
      val effectiveEndTime = Seq(endTime, lastEventTime).flatten.head
      Some(effectiveEndTime - startTime.get)
    }
  }

  /**
   * Closes every executor still tracked at endTime, so each one gets exactly one snapshot in
   * executors, then clears the live maps.
   */
  def endApplication(endTime: Long): Unit = {
    this.endTime = Some(endTime)

    executorStates.values.foreach((executorState: ExecutorState) => {
      executorState.removedTime = Some(endTime)
      executors += executorState.toExecutor
    })

    activeExecutorsPerHost.clear()
    executorStates.clear()
  }

  def addExecutor(executorState: ExecutorState): Unit = {
    executorStates(executorState.id) = executorState
    activeExecutorsPerHost
      .getOrElseUpdate(executorState.host, mutable.HashMap.empty)
      .+=(executorState.id -> executorState)
    val totalExecutors = activeExecutorsPerHost.foldLeft(0){case (x, (_, y)) => x + y.size }
    val instanceCount = activeExecutorsPerHost.count(_._2.nonEmpty)
    val totalInstanceCores = activeExecutorsPerHost.foldLeft(0){case (x, (_, y)) =>
      x + y.foldLeft(0){case (i, (_, s)) => i + s.cores} }
    val totalInstanceMemory = activeExecutorsPerHost.foldLeft(0L){case (x, (_, y)) =>
      x + y.foldLeft(0L){case (i, (_, s)) => i + s.memoryMB} }
  }

  /**
   * Unknown ids and repeated removals are ignored, so an executor is never snapshotted twice.
   */
  def removeExecutor(id: String, removedTime: Long, removedReason: String): Unit = {
    executorStates.get(id) foreach { executorState =>
      if (executorState.removedTime.isEmpty) {
        executorState.removedTime = Some(removedTime)
        executorState.removedReason = Some(removedReason)
        activeExecutorsPerHost
          .get(executorState.host)
          .foreach(_ -= id)
        executors += executorState.toExecutor
        executorStates -= id
      }
    }
  }

  def toApplication: Application = {
    val parsingEndTime = System.nanoTime()
    // Converts nanoseconds to whole milliseconds, truncating.
    val timeToParseMs = (parsingEndTime - parsingStartTime) / 1000000

    val eventParseTime = System.currentTimeMillis()

    Application(
      // format: off
      eventLogPath,
      eventParseTime,
      timestampToDateString(eventParseTime),
      eventLogSize,
      timeToParseMs,
      clusterId,
      releaseLabel,
      stepId,
      appId,
      appAttemptId,
      appType.toString,
      appName,
      sparkVersion,
      deployMode.orElse(Some("client")),  // Default is client
      startTime,
      startTime.map(timestampToDateString),
      endTime,
      endTime.map(timestampToDateString),
      durationMs,
      implicits.TreeMap.from(conf),
      getResourceUtilization,
      getDriverJavaOptions,
      getExecutorJavaOptions
      // format: on
    )
  }

  private def timestampToDateString(timestamp: Long) = {
    // Keeps only the UTC calendar date, with no time of day.
    Instant.ofEpochMilli(timestamp).atOffset(ZoneOffset.UTC).toLocalDate.toString
  }

  private def getResourceUtilization: ResourceUtilization = {
    val driverCores: Int = conf.getInt("spark.driver.cores", 1)
    // Core-seconds are runtime multiplied by cores; a missing driver memory setting counts as 1024
    // MB.
    val driverCoreSeconds: Long = driverRuntimeInSecs * driverCores
    val driverMemoryMBSeconds: Long = driverRuntimeInSecs * driverMemoryMB.getOrElse(1024)
    // Only finished executors in executors are summed, so executors still live have not yet been
    // counted.
    val totalExecutorCoreSeconds: Long = executors.map{e =>
      e.cores * executorRuntimeInSecs(e)}.sum
    val totalExecutorCoreMemoryMBSeconds: Long = executors.map{e =>
      e.memory_mb * executorRuntimeInSecs(e)}.sum

    ResourceUtilization(
      // format: off
      driverMemoryMB,
      defaultExecutorMemoryMB,
      defaultExecutorCores,
      driverCoreSeconds,
      driverMemoryMBSeconds,
      totalExecutorCoreSeconds,
      totalExecutorCoreMemoryMBSeconds
      // format: on
    )
  }

  private def driverRuntimeInSecs: Long = {
    // Runtime has a floor of 60 seconds; for example, 45000 ms gives 60 and 150000 ms gives 150.
    math.max(60, durationMs.getOrElse(0L)/1000)
  }

  private def executorRuntimeInSecs(executor: Executor): Long = {
    if (startTime.isEmpty)
      0L
    else {
      // Prefers the executor's removed_time over lastEventTime; if neither is set, 0 makes the
      // difference negative and the 60-second floor applies.
      val effectiveEndTime = Seq(executor.removed_time, lastEventTime).flatten.headOption.getOrElse(0L)
      math.max(60, (effectiveEndTime - startTime.get) / 1000)
    }
  }

  private def getDriverJavaOptions: Map[String, String] =
    javaOptionsExtractor.extractJavaOptions(conf.get("spark.driver.extraJavaOptions"))

  private def getExecutorJavaOptions: Map[String, String] =
    javaOptionsExtractor.extractJavaOptions(conf.get("spark.executor.extraJavaOptions"))

  /**
   * Resets the collections and conf but leaves scalar fields such as appId and startTime
   * untouched.
   */
  def clear(): Unit = {
    executorStates.clear()
    executors.clear()
    activeExecutorsPerHost.clear()
    conf.clear()
  }
}
