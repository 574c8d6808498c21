// Stand-in for Google Fit's client (play-services-fitness), which no registry serves in a form the
// project can use: the members the project calls. The options ask for the read scopes of the data
// types added, so that the real GoogleSignIn.hasPermissions can check an account against them.
package com.google.android.gms.fitness

import android.os.Bundle

import com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension
import com.google.android.gms.common.api.Scope
import com.google.android.gms.fitness.data.DataType

class FitnessOptions private constructor(private val scopes: List<Scope>) : GoogleSignInOptionsExtension {

    override fun getExtensionType() = 3

    override fun getImpliedScopes() = scopes

    override fun toBundle() = Bundle()

    class Builder {
        private val scopes = LinkedHashSet<Scope>()

        fun addDataType(dataType: DataType, access: Int) = apply { scopes.add(Scope(dataType.readScope)) }

        fun build() = FitnessOptions(scopes.toList())
    }

    companion object {
        const val ACCESS_READ = 0

        fun builder() = Builder()
    }
}
