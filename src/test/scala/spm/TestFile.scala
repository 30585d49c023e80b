package spm

import java.io.File
import java.nio.file.Files

object TestFile {

  /** @return the path of a temporary file holding the lines */
  def write(lines: String*): String = {
    val f = File.createTempFile("spm", ".data")
    f.deleteOnExit()
    Files.write(f.toPath, lines.mkString("\n").getBytes)
    f.getPath
  }
}
