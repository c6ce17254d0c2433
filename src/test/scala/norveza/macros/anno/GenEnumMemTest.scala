/*
 * Checks that @GenEnumMem puts each DayOfWeek constant into Days under its name, plus allMap from
 * name to constant and all holding every constant.
 */
package norveza.macros.anno

import java.time.DayOfWeek

import org.junit.Assert._
import org.junit.Test

import norveza.wrapping.javafx._

object Days {
  @GenEnumMem def days = _GenEnumMem[java.time.DayOfWeek]
}

class GenEnumMemTest {

  @Test def genEnumMemGivesEachConstant(): Unit = {
    assertEquals(DayOfWeek.MONDAY, Days.MONDAY)
    assertEquals(DayOfWeek.SUNDAY, Days.allMap("SUNDAY"))
    assertEquals(DayOfWeek.values.toSet, Days.all.toSet)
  }
}
