/* Stand-in for the kernel's built-in Linpack model (plain: no DEVS behaviour). */
#include "atomic.h"

const char *Linpack::type() const { return "Linpack"; }
