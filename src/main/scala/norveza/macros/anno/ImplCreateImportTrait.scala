/*
 * Rewrites an annotated object so that, besides its expanded declarations, it holds a nested
 * ImportTrait whose members forward to the object's non-private members. Declarations go through
 * expandScope first, and each is matched against one shape; aliases, forwarders or nothing result.
 */
package norveza.macros.anno

trait ImplCreateImportTrait {

  this: Impl =>

  import c.universe._

  def implCreateImportTrait(annottees: c.Tree*): c.Tree = {
    // Only the first annottee is read; anything but an object with a body fails this match.
    val q"$mods object $objname { ..$decls }" = annottees(0)

    // Parameter declarations become plain identifiers for forwarding calls, so [A, B <: X] is
    // passed on as [A, B].
    def cleanTypes(tparams: List[Tree]) = tparams map { case TypeDef(_, name, _, _) => Ident(name) }
    def cleanParams(params: List[Tree]) = params map { case ValDef(_, name, _, _) => Ident(name) }

    val expDecls = expandScope(decls, Nil)
    val synonyms = expDecls.flatMap {
      case t if isPrivate(t)             => None //ignore private things

      case q"$mods val $tname: $tpt = $_"   => Some(q"$mods val $tname: $tpt = $objname.$tname")
      case q"$mods var $tname = $expr" =>
        // vars are rejected
        c.error(c.enclosingPosition, "var is not supported for \"CreatImportTrait\"")
        ???

      case t @ q"$mods def $tname[..$tparams](...$paramss): $tpt = $body" if mods.hasFlag(Flag.MACRO) => Some(t) //keep macros as-is
      case q"$mods def $tname[..$tparams](...$paramss): $tpt = $_" =>
        // For example, def f[A](x: A)(y: Int): A becomes a def with the same signature whose body
        // is objname.f[A](x)(y).
        Some(q"$mods def $tname[..$tparams](...$paramss): $tpt = $objname.$tname[..${cleanTypes(tparams)}](...${paramss.map(cleanParams)})")

      case q"$mods type $tpname[..$tparams] = $tpt" => //it's a type then
        Some(TypeDef(mods, tpname, tparams, tq"$objname.$tpname[..${cleanTypes(tparams)}]"))

      // an implicit class also needs its implicit conversion forwarded
      case q"implicit class $tpname[..$tparams] $ctorMods(...$paramss) extends { ..$earlydefns } with ..$parents { $self => ..$stats }" =>
        List(
          TypeDef(NoMods, tpname, tparams, tq"$objname.$tpname[..${cleanTypes(tparams)}]"),
          q"implicit def ${TermName(tpname.toString)}[..$tparams](...$paramss) = $objname.${TermName(tpname.toString)}(...${paramss.map(cleanParams)})"
        )

      // This general class case comes after the implicit-class case, which it would otherwise also
      // match.
      case q"$mods class $tpname[..$tparams] $ctorMods(...$paramss) extends { ..$earlydefns } with ..$parents { $self => ..$stats }" =>
        Some(TypeDef(NoMods, tpname, tparams, tq"$objname.$tpname[..${cleanTypes(tparams)}]"))

      case q"$mods trait $tpname[..$tparams] extends { ..$earlydefns } with ..$parents { $self => ..$stats }" =>
        Some(TypeDef(NoMods, tpname, tparams, tq"$objname.$tpname[..${cleanTypes(tparams)}]"))

      case q"$mods object $tname extends { ..$earlydefns } with ..$parents { $self => ..$stats }" =>
        // Lazy, so the nested object is reached only on first use.
        Some(q"lazy val $tname = $objname.$tname")

      case _ => None //drop everything else
    }
    // The expanded declarations, not the original ones, are emitted.
    q"$mods object $objname { ..$expDecls; trait ImportTrait { ..$synonyms } }"
  }

}
