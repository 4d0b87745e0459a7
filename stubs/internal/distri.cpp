/* Stand-in for the kernel's built-in Distributor model (plain: no DEVS behaviour). */
#include "atomic.h"

const char *Distributor::type() const { return "Distributor"; }
