/*
 * Declares one final class with no members, state or behavior.
 */
package com.selteto.activity

/**
 * Kotlin supplies only an implicit public no-argument constructor here.
 */
class InterstitialClss
