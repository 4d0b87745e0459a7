/* Stand-in for the kernel's built-in Com model (plain: no DEVS behaviour). */
#include "atomic.h"

const char *Com::type() const { return "Com"; }
