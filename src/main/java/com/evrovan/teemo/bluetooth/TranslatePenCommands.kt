/*
 * Declares a command interface that adds nothing beyond PenEventCallback's members.
 */
package com.evrovan.teemo.bluetooth

interface TranslatePenCommands : PenEventCallback
