/*
 * Resolves an event-type name to an event class in this package. Names in the ignored set or under
 * ignored prefixes are skipped. Other names are looked up by reflection on their last dotted
 * segment, and unknown ones are reported on standard error and give None.
 */
package com.amazonaws.emr.telemetry.spark

import scala.util.{Failure, Success, Try}

package object event {

  /**
   * These are matched against the full name before any prefix is stripped, so the dotted entry
   * must match whole.
   */
  private val ignoredEventTypes = Set(
    "SparkListenerExecutorMetricsUpdate",
    "SparkListenerExecutorBlacklisted",
    "SparkListenerExecutorBlacklistedForStage",
    "SparkListenerExecutorUnblacklisted",
    "SparkListenerNodeBlacklisted",
    "SparkListenerNodeBlacklistedForStage",
    "SparkListenerNodeUnblacklisted",
    "SparkListenerBlockManagerAdded",
    "SparkListenerBlockManagerRemoved",
    "SparkListenerBlockUpdated",
    "SparkListenerUnpersistRDD",
    "SparkListenerTaskStart",
    "SparkListenerTaskGettingResult",
    "SparkListenerSpeculativeTaskSubmitted",
    "SparkListenerDriverAccumUpdates",
    "SparkListenerEffectiveSQLConf",
    "SparkListenerJobEnd",
    "SparkListenerJobStart",
    "SparkListenerLogStart",
    "SparkListenerQueryExecutionMetrics",
    "SparkListenerSQLAdaptiveExecutionUpdate",
    "SparkListenerSQLExecutionEnd",
    "SparkListenerSQLExecutionStart",
    "SparkListenerStageCompleted",
    "SparkListenerStageSubmitted",
    "SparkListenerTaskEnd",
    "SparkListenerResourceProfileAdded",
    "org.apache.spark.scheduler.SparkListenerMiscellaneousProcessAdded")

  /**
   * Any type name starting with one of these is dropped.
   */
  private val ignoredEventTypePrefixes = Seq(
    "org.apache.spark.h2o",
    "org.apache.spark.sql.catalyst.catalog",
    "org.apache.spark.sql.hive.thriftserver",
    "org.apache.spark.sql.streaming",
    "org.apache.spark.sql.execution.ui")

  def eventTypeForName(eventTypeName: String): Option[Class[BaseEvent]] = {
    if (ignoredEventTypes.contains(eventTypeName) || ignoredEventTypePrefixes.exists(s => eventTypeName.startsWith(s))) {
      return None
    }

    // Only the text after the last dot is kept, so a.b.SparkListenerExecutorRemoved becomes
    // SparkListenerExecutorRemoved, and an undotted name is used as is.
    val className = if (eventTypeName.indexOf('.') >= 0) eventTypeName.substring(eventTypeName.lastIndexOf('.') + 1) else eventTypeName

    // Because of erasure this cast does no runtime check that the found class extends BaseEvent.
    Try(Class.forName(s"com.amazonaws.emr.telemetry.spark.event.$className").asInstanceOf[Class[BaseEvent]]) match {
      case Success(eventClass) => Some(eventClass)
      case Failure(_) =>
        Console.err.println(s"Unknown event type: $eventTypeName")
        None
    }
  }

  /**
   * Widens an Int or Long to Long, and any other value type raises a MatchError.
   */
  private[event] def getAsLong(value: AnyVal): Long = value match {
    case i: Int => i
    case l: Long => l
  }
}
