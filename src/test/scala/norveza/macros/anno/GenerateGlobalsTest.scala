/*
 * Checks that, inside an @extension over a @GenerateGlobals class, bare names reach the members of
 * the extended value.
 */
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
      // On a fresh Counter, add(2) makes total 2 and total + 1 makes 3, which the test asserts.
      add(2)
      total = total + 1
      label = "bumped"
    }
  }
}

/**
 * Score and Bonus both have a total. With Scores imported, total inside ScoreOps is the Score's:
 * 10 doubled gives 20.
 */
object Scores {
  @GenerateGlobals class Score {
    var total = 10
  }

  @GenerateGlobals class Bonus {
    var total = 1
  }

  @extension class ScoreOps(score: Score) {
    def double(): Unit = total = total * 2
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

  @Test def eachScopeGetsItsOwnGlobals(): Unit = {
    import Scores._
    val score = new Score
    score.double()
    assertEquals(20, score.total)
  }
}
