/* Stand-in for the kernel's built-in Transducer model (plain: no DEVS behaviour). */
#include "atomic.h"

const char *Transducer::type() const { return "Transducer"; }
