/* Stand-in for the kernel's built-in Queue model (plain: no DEVS behaviour). */
#include "atomic.h"

const char *Queue::type() const { return "Queue"; }
