[top]
components : life@Life
[life]
type : cell
dim : (3,3)
initialvalue : 0
initialrowvalue : 1 010
localtransition : life-rule
[life-rule]
rule : 1 100 { (0,0) = 1 }
rule : 0 100 { t }
