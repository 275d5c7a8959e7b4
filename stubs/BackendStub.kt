// SKELETON: the backend stand-in (replaced by the real one)
package com.torravik.antidrug.stubs

class BackendStub
