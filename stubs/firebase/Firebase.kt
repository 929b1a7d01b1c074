// Stand-in for Firebase's com.google.firebase.ktx.Firebase entry point, which no registry here
// serves.
package com.google.firebase.ktx

object Firebase
