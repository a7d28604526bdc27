/*
 * Reads a Spark environment-update event's Spark and system properties and writes what it derives
 * into the shared ApplicationState. All derivations happen in private vals at construction, so
 * updateState only copies finished values. The EMR cluster id, release label and step id come from
 * system properties. The app type, such as Livy, Zeppelin, PySpark or a plain spark-submit, is
 * inferred from config keys, the JVM command line and the app name.
 */
package com.amazonaws.emr.telemetry.spark.event

import com.amazonaws.emr.telemetry.spark.data.{AppLang, AppType}
import com.amazonaws.emr.telemetry.spark.state.ApplicationState
import com.fasterxml.jackson.annotation._

case class SparkListenerEnvironmentUpdate(
                                           @JsonProperty("Spark Properties") sparkConf: Map[String, String],
                                           @JsonProperty("System Properties") sysProps: Map[String, String]
                                         ) extends BaseEvent {
  override def updateState(state: ApplicationState): Unit = {
    // Only the cluster id is kept if already set; the other fields are overwritten, even with
    // None.
    if (state.clusterId.isEmpty) state.clusterId = clusterId
    state.releaseLabel = releaseLabel
    state.stepId = stepId
    state.appId = appId
    state.appType = getAppType
    state.deployMode = Some(deployMode)
    state.appName = appName
    state.conf ++= sparkConf
  }

  /**
   * This must stay declared before stepId, because vals initialize in order. Unanchored lets
   * findFirstIn match inside a path, so "/mnt/var/lib/hadoop/steps/s-ABC123" yields "s-ABC123".
   */
  private val STEP_ID_PATTERN = "s-[A-Z0-9]+".r.unanchored
  private val clusterId = sysProps.get("EMR_CLUSTER_ID")
  private val releaseLabel = sysProps.get("EMR_RELEASE_LABEL")
  // Without an explicit step id, take it from the working directory of an EMR step
  private val stepId = sysProps.get("EMR_STEP_ID").orElse {
    val workingDir = sysProps.getOrElse("user.dir", "/")
    if (workingDir.startsWith("/mnt/var/lib/hadoop/steps"))
      STEP_ID_PATTERN.findFirstIn(workingDir)
    else
      None
  }
  private val appId = sparkConf.get("spark.app.id")
  private val appName = sparkConf.get("spark.app.name")
  private val isLivy = sparkConf.contains("spark.livy.spark_major_version")
  private val isZeppelin = sysProps.contains("zeppelin.log.file")
  private val isSparkShell = !isLivy && sparkConf.keys.exists(_.startsWith("spark.repl.class.uri"))
  private val javaCmd = sysProps.get("sun.java.command")
  /**
   * On the Option appName, contains checks for an exactly equal name, unlike the substring test on
   * the command.
   */
  private val isPySpark = javaCmd.exists(_.contains("PySparkShell")) || appName.contains("PySparkShell")
  private val isSparkSQLRepl = javaCmd.exists(_.contains("SparkSQL")) || appName.exists(_.startsWith("SparkSQL::"))
  private val isSparkRShell = javaCmd.exists(_.contains("sparkr-shell")) || appName.contains("SparkR")

  private val appLang: AppLang.Value = {
    if (isPySpark) AppLang.Python
    else if (isSparkRShell) AppLang.R
    else if (isSparkSQLRepl) AppLang.SQL
    else if (isSparkShell) AppLang.Scala
    else AppLang.Unknown
  }

  private val getAppType: AppType.Value = {
    // Checks run in order, so a Livy session running PySpark is typed Livy.
    if (isLivy) AppType.Livy
    else if (isZeppelin) AppType.Zeppelin
    else if (isPySpark) AppType.PySpark
    else if (isSparkSQLRepl) AppType.SparkSQL
    else if (isSparkRShell) AppType.SparkR
    else if (isSparkShell) AppType.SparkShell
    else AppType.SparkSubmit
  }

  /**
   * This falls back to client mode when the key is absent.
   */
  private val deployMode = sparkConf.getOrElse("spark.submit.deployMode", "client")
}
