/*
 * Checks the members a @Bind field gets. The field reads and writes its xBindable, and a val can't
 * be assigned. Fields built from <>, <*> and <-> follow other bindables, and abstract fields
 * declared in a trait are filled in by the implementing class.
 */
package norveza.macros.anno

import org.junit.Assert._
import org.junit.Test

import norveza.cores._
import norveza.wrapping.javafx._

trait Shape {
  @Bind var side: Int
  @Bind val area: Int
}

class Square extends Shape {
  @Bind var side: Int = 2
  @Bind @OverrideROB var area: Int = 4
}

class Fields {
  @Bind var count: Int = 1
  @Bind var untyped = "u"
  @Bind val fixed: Int = 5
  @Bind var empty: String = _
  /**
   * nested reads 11: the block after <> raises the starting 10 by one.
   */
  @Bind var nested: Int = 10 <> { nestedBindable.set(nested + 1) }
  /**
   * doubled reads count * 2 and writes half of the value to count, so count 1 gives 2, and setting
   * 8 makes count 4; text then reads "4".
   */
  @Bind var doubled: Int = <*>(countBindable.using(countBindable.v * 2, (x: Int) => countBindable.set(x / 2)))
  @Bind var text: String = <->(countBindable.using((i: Int) => i.toString, (s: String) => s.toInt))
}

class BindTest {

  @Test def bindFieldsReadAndWriteTheirBindables(): Unit = {
    val f = new Fields
    f.count = 3
    assertEquals(3, f.countBindable.v)
    f.untyped = "v"
    assertEquals("v", f.untypedBindable.v)
    assertEquals(5, f.fixed)
    assertFalse(norveza.macros.Util.typechecks("(new norveza.macros.anno.Fields).fixed = 6"))
    assertNull(f.empty)
    f.empty = "e"
    assertEquals("e", f.empty)
    assertEquals(11, f.nested)
  }

  @Test def virtualAndBidirectionalFollowTheirSource(): Unit = {
    val f = new Fields
    assertEquals(2, f.doubled)
    f.doubled = 8
    assertEquals(4, f.count)
    assertEquals("4", f.text)
    f.text = "6"
    assertEquals(6, f.count)
  }

  @Test def abstractFieldsAreImplementedAndOverridden(): Unit = {
    val shape: Shape = new Square
    shape.side = 3
    assertEquals(3, shape.sideBindable.v)
    assertEquals(4, shape.area)
    val square = new Square
    square.area = 9
    assertEquals(9, (square: Shape).areaBindable.v)
  }
}
