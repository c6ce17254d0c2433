/*
 * Expands the @Bind annotation on one var or val into a Bindable-backed member set: a field whose
 * name ends in Bindable, plus a getter and, for vars, a setter that delegate to it. implBind first
 * runs the license check, then rewrites an uninitialised var to start from :=[T](), then matches
 * the declaration as an abstract var, abstract val, @OverrideROB var, concrete var or concrete
 * val. Initial values pass through addaptValue, which warns about discouraged syntax and rewrites
 * the <>, <*> and <-> forms before they are wrapped in stopDetecting with an implicit
 * BindableName.
 */
package norveza.macros.anno

trait ImplBind {
  this: Impl =>

  import c.universe._
  import scala.util.Try
  
  def implBind(annottees: c.Tree*): c.Tree = {
    norveza.internal.License.check()(c)

    val cc = annottees(0)
    assert(annottees.size == 1)

    // Of the original flags only OVERRIDE is kept, alongside the access boundary and annotations,
    // so override var x yields override lazy val xBindable.
    def addLazy(old: Modifiers): Modifiers = old match {
      case Modifiers(_, privateWithin, annotations) =>
        if (old.hasFlag(Flag.OVERRIDE)) Modifiers(Flag.LAZY | Flag.OVERRIDE, privateWithin, annotations)
        else Modifiers(Flag.LAZY, privateWithin, annotations)
    }

    // Type probes on the value; none of them is forced here.
    def checkType(v: Tree) {
      lazy val isNotNull = Try{c.typecheck(q"$v: Null")}.isFailure
      lazy val isNotNullB = Try{c.typecheck(q"$v: ROB[Null]")}.isFailure
      lazy val c1 = Try{c.typecheck(q"$v: SpecialAssignment[_]")}.isFailure
      lazy val c2 = Try{c.typecheck(q"$v: SpecialBinding[_]")}.isFailure
      lazy val c3 = Try{c.typecheck(q"$v: ROB[SpecialAssignment[_]]")}.isFailure
      lazy val c4 = Try{c.typecheck(q"$v: ROB[SpecialBinding[_]]")}.isFailure
    }

    def addaptValue(sym: TermName, tpe: Tree, v: Tree) = {
      checkType(v)

      v match {
        case q":=[..$targs]($value)" =>
          c.warning(c.enclosingPosition, "you can use the syntax \"@Bind var a: type = value\" for Bindables with an default value!")
        case _ =>
      }

      // For a value such as fooBindable, dropRight(8) strips the eight-character suffix so the
      // hint reads Synonym(foo); names ending in toBindable get no warning.
      if (s"$v".endsWith("Bindable") && !s"$v".endsWith("toBindable")) {
        c.warning(c.enclosingPosition, s"""use "@Bind var a: type = Synonym(${v.toString.dropRight(8)})" instead!""")
      }

      v match {
        // Expands to a nested @Bind var of the same name, then the block's statements, then that
        // var's Bindable as the block's value.
        case q"$bindExpr <> {..$body}" =>
          q"""
  @Bind var $sym: $tpe = $bindExpr
  ..$body
  ${TermName(sym + "Bindable")}
"""
        case q"<*>($a.using($f, $g))" =>
          q"VirtualBindable($a)(_ => $f)($g)"
        case q"<->($a.using($f, $g))" =>
          q"BidirectionalBindable($a)($f)($g)"
        case _ => v
      }
    }

    // An uninitialised `var a: T = _` is rewritten to start from `:=[T]()`.
    val cc2 = cc match {
      case q"$mods var $getter: $t = _" =>
        if (mods.hasFlag(Flag.DEFAULTINIT)) {
          val Modifiers(_, y, z) = mods
          val mods2 = Modifiers(Flag.MUTABLE, y, z)
          // The rewrite keeps only MUTABLE, so any flag other than MUTABLE and DEFAULTINIT, such
          // as private, is dropped and reported.
          if ((mods2.flags | Flag.DEFAULTINIT) != mods.flags) c.warning(c.enclosingPosition, s"@Bind is not supporting one of the used modifiers: ${mods.flags}")
          q"$mods2 var $getter: $t = :=[$t]()"
        } else cc
      case q"$mods var $getter: $t = :=[..$targs]()" =>
        c.warning(c.enclosingPosition, "you can use the syntax \"@Bind var a: type = _\" for undefined Bindables!")
        cc
      case _ => cc
    }

    val result = cc2 match {
      // A var with no initialiser becomes three abstract defs; the Bindable def is typed
      // Bindable[T] unless isEmptyType(t) holds.
      case q"$mods var $getter: $t = _" =>
        val name = getter + ""
        val bindName = TermName(name+"Bindable")
        val setter = TermName(name+"_$eq")

        val tpe = if (isEmptyType(t)) t else tq"Bindable[$t]"
        q"""
  $mods def $bindName: $tpe
  $mods def $getter: $t
  $mods def $setter(v: $t): Unit
"""
      case q"$mods val $getter: $t" =>
        val bindName = TermName(getter+"Bindable")

        val tpe = if (isEmptyType(t)) t else tq"ROBindable[$t]"
        q"""
  $mods def $bindName: $tpe
  $mods def $getter: $t
"""
      // Placed before the general var case so the marker annotation is matched first; the setter
      // takes the Bindable's tt as its parameter type.
      case q"@OverrideROB var $getter: $t = $v" =>
        val name = getter + ""
        val bindName = TermName(getter+"Bindable")
        val setter = TermName(getter+"_$eq")

        val tpe = if (isEmptyType(t)) t else tq"Bindable[$t]"
        val newValue = addaptValue(getter, t, v)
        q"""
  override lazy val $bindName: $tpe = stopDetecting {
    implicit val implicitBindableName = new norveza.cores.interfaces.parts.BindableName($name)
    idOrToB($newValue)
  }
  override def $getter = $bindName.v
  def $setter(value: $bindName.tt) = $bindName.set(value)
"""
      case q"$mods var $getter: $t = $v" =>
        val name = getter + ""
        val bindName = TermName(getter+"Bindable")
        val setter = TermName(getter+"_$eq")

        val tpe = if (isEmptyType(t)) t else tq"Bindable[$t]"
        // When isEmptyType(t) holds, the setter parameter falls back to the Bindable's tt member.
        val st = if (isEmptyType(t)) tq"$bindName.tt" else t
        val newValue = addaptValue(getter, t, v)
        q"""
  ${addLazy(mods)} val $bindName: $tpe = stopDetecting {
    implicit val implicitBindableName = new norveza.cores.interfaces.parts.BindableName($name)
    idOrToB($newValue)
  }
  $mods def $getter = $bindName.v
  $mods def $setter(value: $st) = $bindName.set(value)
"""
      case q"$mods val $getter: $t = $v" =>
        val name = getter + ""
        val bindName = TermName(getter+"Bindable")

        val tpe = if (isEmptyType(t)) t else tq"ROBindable[$t]"
        val newValue = addaptValue(getter, t, v)
        // Read-only form: the Bindable is converted with toROB and no setter is generated.
        q"""
  ${addLazy(mods)} val $bindName: $tpe = stopDetecting {
    implicit val implicitBindableName = new norveza.cores.interfaces.parts.BindableName($name)
    idOrToB($newValue)
  }.toROB
  $mods def $getter = $bindName.v
"""
    }
    c.untypecheck(result)
  }
}
