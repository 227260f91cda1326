package com.evrovan.teemo.translatepen.room

// Hook invoked before each locked DAO call; it does nothing.
fun checkOpen() {
}
