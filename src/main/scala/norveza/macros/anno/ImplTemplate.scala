package norveza.macros.anno

trait ImplTemplate { this: Impl =>
  import c.universe._

  def implTemplate(annottees: c.Tree*): c.Tree = {
    val inputs = annottees.toList
    val cc = inputs(0)
    val companion = inputs.tail.headOption.getOrElse(q"()")

    cc match {
      // Only a class whose first parameter list has exactly one parameter matches; any other
      // annottee throws a MatchError during expansion. The class's declared parents are replaced.
      case q"""
        $mods class $className[..$tpargs]($name: $tpe)(...$args)
          extends $classExtent[..$tpargs2] with ..$classWith { $self => ..$decls }
      """ =>
        // the class becomes an Extension of its first parameter, whose members are imported into the
        // body; the companion, if any, follows it unchanged
        q"""$mods class $className[..$tpargs]($name: $tpe)(...$args)
          extends Extension($name) { $self =>
          import extended._; ..$decls
        }
        $companion"""
    }
  }

  // name is a string literal; its surrounding quotes are dropped
  def implTemplateDynamicApply(name: c.Tree)(args: c.Tree*): c.Tree = {
    // For the literal "size" this builds prefix.extended.size(args).
    q"${c.prefix}.extended.${TermName(name.toString.drop(1).dropRight(1))}(..$args)"
  }
  def implTemplateDynamicSelect(name: c.Tree): c.Tree = {
    q"${c.prefix}.extended.${TermName(name.toString.drop(1).dropRight(1))}"
  }
}
