package norveza.cores.interfaces.parts

/** The name of the field that a @Bind expansion builds a bindable for. */
class BindableName(name: String)
