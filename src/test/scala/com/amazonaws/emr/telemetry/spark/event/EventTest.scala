package com.amazonaws.emr.telemetry.spark.event

import com.amazonaws.emr.telemetry.spark.data.AppType
import com.amazonaws.emr.telemetry.spark.state.ApplicationState
import org.junit.Assert._
import org.junit.Test

class EventTest {
  @Test
  def eventTypeForNameFindsKnownAndSkipsIgnoredAndUnknownEvents(): Unit = {
    assertEquals(Some(classOf[SparkListenerExecutorRemoved]),
      eventTypeForName("org.apache.spark.scheduler.SparkListenerExecutorRemoved"))
    assertEquals(None, eventTypeForName("SparkListenerTaskEnd"))
    assertEquals(None, eventTypeForName("org.apache.spark.sql.execution.ui.SparkListenerDriverAccumUpdates"))
    assertEquals(None, eventTypeForName("SparkListenerSomethingNew"))
  }

  private def update(sparkConf: Map[String, String], sysProps: Map[String, String] = Map.empty) = {
    val state = new ApplicationState("/logs/app", 0)
    SparkListenerEnvironmentUpdate(sparkConf, sysProps).updateState(state)
    state
  }

  @Test
  def environmentUpdateDetectsTheAppType(): Unit = {
    val pyspark = Map("sun.java.command" -> "SparkSubmit PySparkShell")
    assertEquals(AppType.Livy, update(Map("spark.livy.spark_major_version" -> "3"), pyspark).appType)
    assertEquals(AppType.Zeppelin, update(Map.empty, pyspark + ("zeppelin.log.file" -> "z.log")).appType)
    assertEquals(AppType.PySpark, update(Map("spark.repl.class.uri" -> "x"), pyspark).appType)
    assertEquals(AppType.SparkSQL, update(Map("spark.app.name" -> "SparkSQL::host")).appType)
    assertEquals(AppType.SparkR, update(Map("spark.app.name" -> "SparkR")).appType)
    assertEquals(AppType.SparkShell, update(Map("spark.repl.class.uri" -> "x")).appType)
    assertEquals(AppType.SparkSubmit, update(Map("spark.app.name" -> "MySparkRJob")).appType)
  }

  @Test
  def environmentUpdateFindsTheStepId(): Unit = {
    val stepDir = "user.dir" -> "/mnt/var/lib/hadoop/steps/s-2ABC"
    assertEquals(Some("s-1XYZ"), update(Map.empty, Map("EMR_STEP_ID" -> "s-1XYZ", stepDir)).stepId)
    assertEquals(Some("s-2ABC"), update(Map.empty, Map(stepDir)).stepId)
    assertEquals(None, update(Map.empty, Map("user.dir" -> "/home/s-3DEF")).stepId)
  }
}
