package norveza.macros.anno

import scala.language.experimental.macros

import org.junit.Assert._
import org.junit.Test

import norveza.cores._
import norveza.wrapping.javafx._

object Tally {
  @GenerateGlobals class Counter {
    var total = 0
    def add(n: Int): Unit = total += n
    @Bind var label: String = "none"
  }

  @extension class CounterOps(counter: Counter) {
    def bump(): Unit = {
      add(2)
      total = total + 1
      label = "bumped"
    }
  }
}

class GenerateGlobalsTest {
  import Tally._

  @Test def globalsReachTheExtendedValueByBareNames(): Unit = {
    val counter = new Counter
    counter.bump()
    assertEquals(3, counter.total)
    assertEquals("bumped", counter.label)
  }
}
