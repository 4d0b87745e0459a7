/* Stand-in for the kernel's built-in Debug model (plain: no DEVS behaviour). */
#include "atomic.h"

const char *Debug::type() const { return "Debug"; }
