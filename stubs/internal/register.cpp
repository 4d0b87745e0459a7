/*
 * Stand-in for the simulation kernel's model registry: the built-in atomic model types of the
 * kernel objects (queue.o, generat.o, cpu.o, ...) that the prebuilt simulator simuOrig.exe knows.
 * SimuAction reads the quoted type name of each registration line below.
 */
#include "atomic.h"

void registerNewAtomics(ModelAdmin &admin)
{
	NewAtomicFunction<Queue>(admin, "Queue");
	NewAtomicFunction<Generator>(admin, "Generator");
	NewAtomicFunction<CPU>(admin, "CPU");
	NewAtomicFunction<Transducer>(admin, "Transducer");
	NewAtomicFunction<Distributor>(admin, "Distributor");
	NewAtomicFunction<Com>(admin, "Com");
	NewAtomicFunction<Linpack>(admin, "Linpack");
	NewAtomicFunction<Debug>(admin, "Debug");
	NewAtomicFunction<Traffic>(admin, "Traffic");
}
