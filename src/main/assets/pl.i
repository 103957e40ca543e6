pl113' 0' 0' 113th Congress
pl114' 0' 0' 114th Congress
