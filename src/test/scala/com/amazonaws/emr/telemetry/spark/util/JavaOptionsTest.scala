package com.amazonaws.emr.telemetry.spark.util

import org.junit.Assert._
import org.junit.Test

class JavaOptionsTest {
  @Test
  def keepsJvmFlagsAndSizesAlone(): Unit = {
    val options = "-XX:+UseG1GC -XX:-UseCompressedOops -XX:MaxGCPauseMillis=200 -Xmx4g -Xms1g -Xmn256m -Xss2m " +
      "-XX:OnOutOfMemoryError='kill -9 %p' -Dpassword=secret -javaagent:/opt/agent.jar -verbose:gc /some/path"
    assertEquals(Map(
      "UseG1GC" -> "true",
      "UseCompressedOops" -> "false",
      "MaxGCPauseMillis" -> "200",
      "Xmx" -> "4g",
      "Xms" -> "1g",
      "Xmn" -> "256m",
      "Xss" -> "2m",
      "OnOutOfMemoryError" -> "kill -9 %p"), JavaOptions.extractJavaOptions(Some(options)))
    assertEquals(Map.empty, JavaOptions.extractJavaOptions(None))
  }
}
