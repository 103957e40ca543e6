usc04' 8640' 2950' Title 4—Flag and Seal, Seat of Government, and the States
usc05' 11590' 9870' Title 5—Government Organization and Employees
usc06' 21460' 6120' Title 6—Domestic Security
