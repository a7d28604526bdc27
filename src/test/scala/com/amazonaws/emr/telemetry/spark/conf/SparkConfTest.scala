package com.amazonaws.emr.telemetry.spark.conf

import org.junit.Assert._
import org.junit.Test

class SparkConfTest {
  @Test
  def getMegabytesReadsSizesWithUnits(): Unit = {
    val conf = new SparkConf()
    conf ++= Map("g" -> "2g", "mb" -> "300MB", "k" -> "512k", "bytes" -> "1048576", "decimal" -> "1.5g")
    assertEquals(Some(2048), conf.getMegabytes("g", 1))
    assertEquals(Some(300), conf.getMegabytes("mb", 1))
    assertEquals(Some(0), conf.getMegabytes("k", 1))
    assertEquals(Some(1), conf.getMegabytes("bytes", 7))
    assertEquals(None, conf.getMegabytes("decimal", 1))
    assertEquals(Some(7), conf.getMegabytes("absent", 7))
  }
}
