/*
 * Holds Spark settings as a mutable string map with typed getters. Each Option getter gives None
 * when the key is absent or its value fails to parse, and each plain getter falls back to its
 * default.
 */
package com.amazonaws.emr.telemetry.spark.conf

import com.amazonaws.emr.telemetry.spark.implicits._

import scala.collection.mutable

class SparkConf extends mutable.HashMap[String,String] {
  /**
   * Pattern matching needs the whole value to match: digits, then an optional k, m or g with an
   * optional b, in any case.
   */
  private val BYTE_SIZE_PATTERN = "(?i)(\\d+)([kmg]?b?)".r

  def getBooleanOption(key: String): Option[Boolean] = {
    this.get(key).flatMap(_.toBooleanOption)
  }

  def getBoolean(key: String, defaultValue: Boolean = false): Boolean = {
    this.getBooleanOption(key).getOrElse(defaultValue)
  }

  def getIntOption(key: String): Option[Int] = {
    this.get(key).flatMap(_.toIntOption)
  }

  def getInt(key: String, defaultValue: Int = 0): Int = {
    this.getIntOption(key).getOrElse(defaultValue)
  }

  def getDoubleOption(key: String): Option[Double] = {
    this.get(key).flatMap(_.toDoubleOption)
  }

  def getDouble(key: String, defaultValue: Double = 0): Double = {
    this.getDoubleOption(key).getOrElse(defaultValue)
  }

  /**
   * Unlike the other getters, a missing key yields Some(defaultValue) while an unparsable value
   * yields None.
   */
  def getMegabytes(key: String, defaultValue: Int): Option[Int] = {
    this.get(key) match {
      case Some(str) =>
        str match {
          case BYTE_SIZE_PATTERN(valueStr, suffix) =>
            val multiplier =
              suffix.toLowerCase match {
                case "k" | "kb" => 1 << 10
                case "m" | "mb" => 1 << 20
                case "g" | "gb" => 1 << 30
                case _ => 1
              }
            val bytesOpt = valueStr.toLongOption.map(_ * multiplier)
            // For example, "512m" is 536870912 bytes and gives 512, and "1gb" gives 1024. Plain
            // byte counts under 1 MiB round down to 0.
            bytesOpt.map(bytes => (bytes / 1024 / 1024).toInt)
          case _ => None
        }
      case None =>
        Some(defaultValue)
    }
  }
}
