/* Stand-in for the kernel's built-in CPU model (plain: no DEVS behaviour). */
#include "atomic.h"

const char *CPU::type() const { return "CPU"; }
