package norveza.macros.anno

import java.util.ArrayList

import org.junit.Assert._
import org.junit.Test

import norveza.macros.Extension
import norveza.wrapping.javafx._

@Template class Names(list: ArrayList[String]) extends ToWrap[ArrayList[String]] {
  def first: String = get(0)
  @Wrap val isEmpty: Boolean
}

class TemplateTest {

  @Test def templateImportsForwardsAndWraps(): Unit = {
    val list = new ArrayList[String]
    val names = new Names(list)
    assertTrue(names.isEmpty)
    list.add("a")
    list.add("b")
    assertEquals("a", names.first)
    assertEquals(2, names.size())
    assertFalse(names.isEmpty)
  }
}
