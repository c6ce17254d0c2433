package norveza.macros

import scala.language.dynamics
import scala.language.experimental.macros

import java.lang.ref.WeakReference

object Extension {

  /** One value's extensions, held weakly so that they don't keep the value they extend alive. */
  class ExtensionMap {
    private val extensions = new java.util.HashMap[AnyRef, WeakReference[AnyRef]]

    /** null when the marker has no extension, or when its extension was collected. */
    def get(marker: AnyRef): AnyRef = {
      val extension = extensions.get(marker)
      if (extension eq null) null else extension.get
    }

    def put(marker: AnyRef, extension: AnyRef): Unit = extensions.put(marker, new WeakReference(extension))
  }

  private val maps = new java.util.WeakHashMap[Any, ExtensionMap]

  /** The extensions of a value; an extended value can still be collected. */
  def extensionMap(value: Any): ExtensionMap = maps.synchronized {
    var map = maps.get(value)
    if (map eq null) {
      map = new ExtensionMap
      maps.put(value, map)
    }
    map
  }
}

/**
 * The parent of a @Template class: it holds the wrapped value, and members that the template
 * doesn't declare are forwarded to it.
 */
class Extension[A](val extended: A) extends Dynamic {
  def applyDynamic(name: String)(args: Any*): Any = macro norveza.macros.anno.Impl.implTemplateDynamicApply
  def selectDynamic(name: String): Any = macro norveza.macros.anno.Impl.implTemplateDynamicSelect
}
