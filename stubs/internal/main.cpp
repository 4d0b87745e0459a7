/*
 * Stand-in for the DEVS simulation engine: the kernel's main. The start builds it alone into
 * internal/simuOrig.exe; the compile job links it with a project's objects into its simu.exe.
 * It does no DEVS simulation. It reads the model (-m), events (-e) and stop time (-t) it is given
 * and writes
 *   - to the log (-l): one Y message per cell of each cellular model ("type : cell") at time 0 with
 *     its initial value, then one X message per event up to the stop time;
 *   - to the output (-o, else stdout): one line per event up to the stop time, on the top model's
 *     first output port.
 */
#include <algorithm>
#include <cstdio>
#include <fstream>
#include <iostream>
#include <map>
#include <sstream>
#include <string>
#include <vector>

using namespace std;

typedef map<string, vector<string> > Section;	// key -> values, in file order

static string trim(const string &s)
{
	size_t b = s.find_first_not_of(" \t\r\n");
	if (b == string::npos)
		return "";
	return s.substr(b, s.find_last_not_of(" \t\r\n") - b + 1);
}

static string lower(string s)
{
	transform(s.begin(), s.end(), s.begin(), ::tolower);
	return s;
}

static long toMs(const string &t)
{
	long h = 0, m = 0, s = 0, ms = 0;
	sscanf(t.c_str(), "%ld:%ld:%ld:%ld", &h, &m, &s, &ms);
	return ((h * 60 + m) * 60 + s) * 1000 + ms;
}

static string toTime(long t)
{
	char buf[32];
	snprintf(buf, sizeof buf, "%02ld:%02ld:%02ld:%03ld", t / 3600000, t / 60000 % 60, t / 1000 % 60, t % 1000);
	return buf;
}

static vector<string> words(const string &s)
{
	vector<string> result;
	istringstream in(s);
	string w;
	while (in >> w)
		result.push_back(w);
	return result;
}

// Reads "[name]" sections of "key : value" lines; "%" starts a comment.
static map<string, Section> readModel(istream &in, vector<string> &order)
{
	map<string, Section> sections;
	string line, current;
	while (getline(in, line)) {
		line = trim(line.substr(0, line.find('%')));
		if (line.empty())
			continue;
		if (line[0] == '[') {
			current = lower(trim(line.substr(1, line.find(']') - 1)));
			order.push_back(current);
			sections[current];
		} else if (line.find(':') != string::npos) {
			string key = lower(trim(line.substr(0, line.find(':'))));
			sections[current][key].push_back(trim(line.substr(line.find(':') + 1)));
		}
	}
	return sections;
}

static string first(Section &s, const string &key, const string &otherwise)
{
	return s.count(key) ? s[key][0] : otherwise;
}

// "(1,2,3)" -> {1,2,3}
static vector<int> coordinates(const string &text)
{
	vector<int> result;
	string inside = text.substr(text.find('(') + 1);
	inside = inside.substr(0, inside.find(')'));
	replace(inside.begin(), inside.end(), ',', ' ');
	istringstream in(inside);
	int c;
	while (in >> c)
		result.push_back(c);
	return result;
}

static long cellIndex(const vector<int> &dim, const vector<int> &cell)
{
	long index = 0;
	for (size_t i = 0; i < dim.size(); i++) {
		if (i >= cell.size() || cell[i] < 0 || cell[i] >= dim[i])
			return -1;
		index = index * dim[i] + cell[i];
	}
	return index;
}

int main(int argc, char *argv[])
{
	string maFile, evFile, outFile, logFile, stop;
	for (int i = 1; i < argc; i++) {
		string arg = argv[i];
		if (arg.size() < 2 || arg[0] != '-')
			continue;
		string value = arg.substr(2);
		switch (arg[1]) {
		case 'm': maFile = value; break;
		case 'e': evFile = value; break;
		case 'o': outFile = value; break;
		case 'l': logFile = value; break;
		case 't': stop = value; break;
		}
	}
	ifstream ma(maFile.c_str());
	if (maFile.empty() || !ma) {
		cerr << "Model file " << maFile << " not found" << endl;
		return 1;
	}
	cout << "Loading models from " << maFile << endl;
	vector<string> order;
	map<string, Section> model = readModel(ma, order);
	Section &top = model["top"];

	vector<pair<long, vector<string> > > events;	// time, (port, value)
	if (!evFile.empty()) {
		ifstream ev(evFile.c_str());
		if (!ev) {
			cerr << "Event file " << evFile << " not found" << endl;
			return 1;
		}
		cout << "Loading events from " << evFile << endl;
		string line;
		while (getline(ev, line)) {
			vector<string> w = words(line.substr(0, line.find('%')));
			if (w.size() >= 3)
				events.push_back(make_pair(toMs(w[0]), vector<string>(w.begin() + 1, w.begin() + 3)));
		}
		stable_sort(events.begin(), events.end(),
			[](const pair<long, vector<string> > &a, const pair<long, vector<string> > &b) { return a.first < b.first; });
	}
	long stopTime = stop.empty() ? -1 : toMs(stop);
	cout << "Stop time: " << (stop.empty() ? "infinity" : toTime(stopTime)) << endl;

	// Model ids: top is 1, then the components, then each cell, in order.
	map<string, int> ids;
	int nextId = 1;
	ids["top"] = nextId++;
	vector<string> components = top.count("components") ? words(top["components"][0]) : vector<string>();
	for (size_t i = 0; i < components.size(); i++)
		ids[lower(components[i].substr(0, components[i].find('@')))] = nextId++;

	ofstream logStream;
	if (!logFile.empty()) {
		logStream.open(logFile.c_str());
		cout << "Message log: " << logFile << endl;
	}
	char buf[64];
	for (size_t s = 0; s < order.size(); s++) {
		Section &cell = model[order[s]];
		if (lower(first(cell, "type", "")) != "cell")
			continue;
		vector<int> dim = coordinates(first(cell, "dim", "()"));
		long count = 1;
		for (size_t i = 0; i < dim.size(); i++)
			count *= dim[i];
		vector<double> values(count, atof(first(cell, "initialvalue", "0").c_str()));
		if (cell.count("initialrowvalue") && dim.size() == 2) {
			for (size_t r = 0; r < cell["initialrowvalue"].size(); r++) {
				vector<string> w = words(cell["initialrowvalue"][r]);
				if (w.size() < 2)
					continue;
				int row = atoi(w[0].c_str());
				for (int c = 0; c < (int) w[1].size(); c++) {
					vector<int> at;
					at.push_back(row);
					at.push_back(c);
					long index = cellIndex(dim, at);
					if (index >= 0)
						values[index] = w[1][c] - '0';
				}
			}
		}
		if (cell.count("initialcellsvalue")) {
			ifstream val(cell["initialcellsvalue"][0].c_str());
			string line;
			while (getline(val, line)) {
				line = line.substr(0, line.find('%'));
				if (line.find('=') == string::npos)
					continue;
				long index = cellIndex(dim, coordinates(line));
				if (index >= 0)
					values[index] = atof(line.substr(line.find('=') + 1).c_str());
			}
		}
		for (long index = 0; index < count; index++) {
			string name = order[s] + "(";
			long rest = index;
			vector<int> at(dim.size());
			for (int i = (int) dim.size() - 1; i >= 0; i--) {
				at[i] = rest % dim[i];
				rest /= dim[i];
			}
			for (size_t i = 0; i < at.size(); i++)
				name += (i ? "," : "") + to_string(at[i]);
			snprintf(buf, sizeof buf, ")(%02d) / out / %.5f para top(01)", nextId++, values[index]);
			logStream << "Mensaje Y / 00:00:00:000 / " << name << buf << endl;
		}
		cout << count << " cells of " << order[s] << " at their initial values" << endl;
	}

	ofstream outStream;
	if (!outFile.empty()) {
		outStream.open(outFile.c_str());
		cout << "Output to: " << outFile << endl;
	}
	ostream &out = outFile.empty() ? cout : outStream;
	vector<string> outPorts = top.count("out") ? words(top["out"][0]) : vector<string>();
	int sent = 0;
	for (size_t e = 0; e < events.size(); e++) {
		long time = events[e].first;
		if (stopTime >= 0 && time > stopTime)
			break;
		string port = events[e].second[0], value = events[e].second[1];
		// The receiver is the first component linked to this input port of top.
		string to = "top";
		for (size_t l = 0; top.count("link") && l < top["link"].size(); l++) {
			vector<string> link = words(top["link"][l]);
			if (link.size() == 2 && link[0] == port && link[1].find('@') != string::npos) {
				to = lower(link[1].substr(link[1].find('@') + 1));
				break;
			}
		}
		snprintf(buf, sizeof buf, " / %.5f para %s(%02d)", atof(value.c_str()), to.c_str(), ids[to]);
		logStream << "Mensaje X / " << toTime(time) << " / top(01) / " << port << buf << endl;
		out << toTime(time) << " " << (outPorts.empty() ? port : outPorts[0]) << " " << value << endl;
		sent++;
	}
	cout << sent << " events up to the stop time" << endl;
	cout << "Simulation ended" << endl;
	return 0;
}
