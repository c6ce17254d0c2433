package norveza.macros.anno

trait ImplWrap { this: Impl =>
  import c.universe._

  /**
   * A @Wrap field inside a @Template forwards to the member of the same name of the wrapped value,
   * e.g. @Wrap var text: String becomes def text = extended.text and def text_=(v) = extended.text = v.
   */
  def implWrap(annottees: c.Tree*): c.Tree = {
    // The field's own flags (DEFERRED, MUTABLE) don't fit a def; the others stay.
    def defMods(mods: Modifiers) = Modifiers(
      List(Flag.OVERRIDE, Flag.FINAL, Flag.PRIVATE, Flag.PROTECTED, Flag.IMPLICIT).filter(mods.hasFlag).foldLeft(NoFlags)(_ | _),
      mods.privateWithin, mods.annotations)

    annottees(0) match {
      case q"$mods var $name: $tpt = $_" =>
        val setter = TermName(name + "_$eq")
        q"""
  ${defMods(mods)} def $name: $tpt = extended.$name
  ${defMods(mods)} def $setter(v: $tpt): Unit = extended.$name = v
"""
      case q"$mods val $name: $tpt = $_" =>
        q"${defMods(mods)} def $name: $tpt = extended.$name"
    }
  }
}
