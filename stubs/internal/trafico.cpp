/* Stand-in for the kernel's built-in Traffic model (plain: no DEVS behaviour). */
#include "atomic.h"

const char *Traffic::type() const { return "Traffic"; }
