/* Stand-in for the kernel's built-in Generator model (plain: no DEVS behaviour). */
#include "atomic.h"

const char *Generator::type() const { return "Generator"; }
