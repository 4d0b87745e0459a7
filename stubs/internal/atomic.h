/*
 * Stand-in for the simulation kernel's headers (plain: the kernel is not rebuilt). An atomic model's
 * source includes it and derives its model from Atomic; register.cpp names the types with
 * NewAtomicFunction. The built-in types below are defined in the kernel sources behind the compile
 * job's kernel objects (queue.cpp, generat.cpp, cpu.cpp, ...).
 */
#ifndef ATOMIC_H
#define ATOMIC_H

#include <string>
#include <vector>

class Atomic {
public:
	virtual ~Atomic() {}
	virtual const char *type() const = 0;
};

struct ModelAdmin {
	std::vector<std::string> types;
};

template <class T> void NewAtomicFunction(ModelAdmin &admin, const char *name)
{
	admin.types.push_back(name);
}

#define BUILT_IN(T) class T : public Atomic { public: const char *type() const; };
BUILT_IN(Queue)
BUILT_IN(Generator)
BUILT_IN(CPU)
BUILT_IN(Transducer)
BUILT_IN(Distributor)
BUILT_IN(Com)
BUILT_IN(Linpack)
BUILT_IN(Debug)
BUILT_IN(Traffic)

#endif
