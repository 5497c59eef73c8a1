/*
 * Stand-in for libemsnet, loaded by EmsServer's static block. It exports nothing: the engine's
 * native methods live in the ems_jni, Key and pplayer stand-ins.
 */
