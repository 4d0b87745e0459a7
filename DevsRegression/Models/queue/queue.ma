[top]
components : q@Queue
out : out1
in : in1
Link : in1 in@q
Link : out@q out1
