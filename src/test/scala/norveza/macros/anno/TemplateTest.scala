/*
 * Checks @Template. A class over an ArrayList calls the list's members by bare name and forwards
 * undeclared ones such as size(). A @Wrap val or var forwards reads and writes to the wrapped
 * value, and a companion object of the template stays usable.
 */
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

class Note { var text = "" }

@Template class NoteView(note: Note) {
  @Wrap var text: String
}

object NoteView {
  def of(text: String): NoteView = {
    val note = new Note
    note.text = text
    new NoteView(note)
  }
}

class TemplateTest {

  @Test def templateImportsForwardsAndWraps(): Unit = {
    val list = new ArrayList[String]
    val names = new Names(list)
    // isEmpty is read from the list each time: true before the adds and false after them.
    assertTrue(names.isEmpty)
    list.add("a")
    list.add("b")
    assertEquals("a", names.first)
    assertEquals(2, names.size())
    assertFalse(names.isEmpty)
  }

  @Test def wrappedVarWritesTheWrappedValue(): Unit = {
    val note = new Note
    val view = new NoteView(note)
    // The generated setter writes the note itself, so note.text and view.text agree.
    view.text = "written"
    assertEquals("written", note.text)
    assertEquals("written", view.text)
  }

  @Test def companionObjectIsKept(): Unit = {
    assertEquals("kept", NoteView.of("kept").text)
  }
}
