uscA' 0' 0' Titles 1 to 3
uscB' 0' 0' Titles 4 to 6
