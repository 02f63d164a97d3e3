// Stand-in for JetpackMvvm (not served): the view model class is the first type argument of the superclass.
package me.hgj.jetpackmvvm.ext

import java.lang.reflect.ParameterizedType

@Suppress("UNCHECKED_CAST")
fun <VM> getVmClazz(obj: Any): VM = (obj.javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as VM
