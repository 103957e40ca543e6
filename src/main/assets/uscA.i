usc01' 0' 1190' Title 1—General Provisions
usc02' 1190' 5370' Title 2—The Congress
usc03' 6560' 2080' Title 3—The President
